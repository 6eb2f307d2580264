package unnamed

class AbTestResponse {
    @JsonField(name = "code")
    var code: Int = -1
    @JsonField(name = "message")
    var message: String = ""
    @JsonField(name = "log_id")
    private var logId: String = ""
    @JsonField(name = "data")
    var data: AbTestData? = AbTestData()
        private set
}

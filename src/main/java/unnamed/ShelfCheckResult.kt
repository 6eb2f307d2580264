package unnamed

class ShelfCheckResult {
    @JsonName("status")
    var status: Int = 0
        private set

    @JsonName("identify_data")
    private var identityList: List<Any> = emptyList()
}

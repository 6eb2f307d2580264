package unnamed

/**
 * Empty strings stand for absent values; AbTestManager skips them.
 */
class AbTestData {
    @JsonField(name = "ab_version")
    var abVersion: String = ""
        private set
    @JsonField(name = "ab_parameter")
    var abParameter: String = ""
        private set
}

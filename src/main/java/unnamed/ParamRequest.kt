package unnamed

/**
 * A request whose parameters a ParamBuilder builds.
 */
class ParamRequest

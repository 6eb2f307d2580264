package unnamed

/**
 * What a Filter is given beside the value it decides on.
 */
interface FilterContext

/*
 * Declares a predicate that decides whether a value matches, given a FilterContext.
 */
package unnamed

interface Filter<T> {
  fun matches(value: T, context: FilterContext): Boolean
}

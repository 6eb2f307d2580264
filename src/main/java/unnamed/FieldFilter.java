package unnamed;

/**
 * Decides which fields and whole classes are left out; true means skip.
 */
public interface FieldFilter {

    boolean shouldSkipField(FieldInfo f);

    boolean shouldSkipClass(Class<?> clazz);
}

package unnamed;

/**
 * A chapter's id (the key) and title (the value), as the data provider returns them with the
 * chapter's raw text.
 */
public interface ChapterInfo extends KeyValuePair {
}

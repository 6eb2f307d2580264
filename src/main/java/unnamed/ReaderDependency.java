package unnamed;

/**
 * The host dependency a ReaderClient requires; it is handed to StatisticsReporter.init.
 */
public interface ReaderDependency {
}

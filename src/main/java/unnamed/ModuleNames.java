/*
 * Lists the module names that NovelModuleLoader turns into Impl class names, in load order.
 */
package unnamed;

public final class ModuleNames
{
    public static final String[] moduleNames = { "common:docker", "tt", "common:base", "feature:debug", "common:ad", "novelchannel" };
}

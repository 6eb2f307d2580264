/*
 * Drives two lifecycle passes over the SDK's modules: initSdk runs onSDKInit, and createModules
 * runs onNovelModuleCreate with a shared context. Each pass first instantiates one Impl class per
 * name in ModuleNames and calls the method reflectively, then calls the same method on the
 * statically registered modules. initSdk also runs a fresh ReaderNovelModule before all others.
 * Every reflective pass builds new instances, so no Impl object carries state from initSdk into
 * createModules.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class NovelModuleLoader
{
    private static final List<NovelModule> modules;
    
    // Each module is looked up reflectively through its generated "<name>Impl" class; missing ones are skipped.
    // The modules of this build (the channel module) are in the modules list.
    public static void initSdk() {
        // Touching the instance forces its class to be initialised
        NoopHolder.INSTANCE.hashCode();
        new ReaderNovelModule().onSDKInit();
        for (final String moduleName : getModuleNames()) {
            final String className = "com.bytedance.novel.compile_module." + moduleName + "Impl";
            try {
                // A failure in one module is logged and the loop moves on to the next name. An
                // unchecked exception thrown by the Impl constructor is not caught, though, and
                // stops the whole pass.
                final Class<?> moduleClass = Class.forName(className);
                final Object instance = moduleClass.newInstance();
                // getDeclaredMethod sees only methods declared on the Impl class itself, so an
                // inherited onSDKInit counts as missing and lands in the second catch.
                moduleClass.getDeclaredMethod("onSDKInit").invoke(instance);
            }
            catch (ClassNotFoundException ex) {
                SdkLogger.INSTANCE.logWarning("NovelSdkLog", "callSdkInit ClassNotFoundException so ignore module:" + moduleName);
            }
            catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException ex) {
                // For InvocationTargetException the cause is the exception the module itself
                // threw, and that cause is what gets logged.
                SdkLogger.INSTANCE.logWarning("NovelSdkLog", "callSdkInit error so ignore module:" + moduleName + " # " + (ex.getCause() != null ? ex.getCause() : ex));
            }
        }
        for (final NovelModule novelModule : NovelModuleLoader.modules) {
            novelModule.onSDKInit();
        }
    }
    
    public static void createModules(final NovelModuleContext novelModuleContext) {
        for (final String moduleName : getModuleNames()) {
            final String className = "com.bytedance.novel.compile_module." + moduleName + "Impl";
            try {
                final Class<?> moduleClass = Class.forName(className);
                final Object instance = moduleClass.newInstance();
                moduleClass.getDeclaredMethod("onNovelModuleCreate", NovelModuleContext.class).invoke(instance, novelModuleContext);
            }
            catch (ClassNotFoundException ex) {
                SdkLogger.INSTANCE.logWarning("NovelSdkLog", "callSdkModuleCreate so ignore module:" + moduleName);
            }
            catch (IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException ex) {
                SdkLogger.INSTANCE.logWarning("NovelSdkLog", "callSdkModuleCreate error so ignore module:" + moduleName + " # " + (ex.getCause() != null ? ex.getCause() : ex));
            }
        }
        for (final NovelModule novelModule : NovelModuleLoader.modules) {
            novelModule.onNovelModuleCreate(novelModuleContext);
        }
    }
    
    /**
     * Returns a fresh copy on each call, so callers cannot alter ModuleNames through the list.
     */
    private static List<String> getModuleNames() {
        final ArrayList<String> list = new ArrayList<String>();
        for (String name : ModuleNames.moduleNames) {
            list.add(name);
        }
        return list;
    }
    
    static {
        modules = new ArrayList<NovelModule>();
        modules.add(new NovelChannelModule());
    }
}

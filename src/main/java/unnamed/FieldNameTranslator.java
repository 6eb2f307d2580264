package unnamed;

import java.lang.reflect.Field;

/**
 * 变量名称转换
 */
public interface FieldNameTranslator {

    /**
     * Returns the name to use for the given reflected field.
     */
    String translateName(Field f);
}

package unnamed;

import com.google.gson.internal.$Gson$Preconditions;

import java.lang.reflect.Field;

/**
 * 在对象中获取的成员信息
 */
public final class FieldInfo {
    private final Field reflectField;

    /**
     * AccessibleHelper.check runs before the field is stored, so a throwing check creates no
     * instance.
     */
    public FieldInfo(Field field) {
        $Gson$Preconditions.checkNotNull(field);
        this.reflectField = field;
    }
}

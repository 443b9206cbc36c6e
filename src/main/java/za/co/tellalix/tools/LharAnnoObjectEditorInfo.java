/*
 * Field annotation kept at runtime so editor code can read through reflection how a field is
 * treated; each of its four settings defaults to NONE. JTreeTransferHandler reads containerType to
 * allow drags only from LIBRARY fields onto REFERENCE fields.
 */
package za.co.tellalix.tools;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface LharAnnoObjectEditorInfo {
    public static enum ContainerType {LIBRARY, REFERENCE, NONE}
    public ContainerType containerType() default ContainerType.NONE;

    public static enum SubListType {LISTS_MUST_BE_NULL, NONE;}
    public SubListType subListType() default  SubListType.NONE;


    public static enum EditType {MUST_SHOW_GENERIC_VAL_POPUP, ENABLE, FILE, NONE}//determines if edit popup must always display
    public EditType editType() default EditType.NONE;

    public static enum AccessType {READ_ONLY, NONE}
    public AccessType accessType() default AccessType.NONE;
}

package app.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Kept at runtime so fields can be read by reflection; property is empty and autoGen true unless
 * set.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface EntityColumn {
    /**
     * column name
     */
    String name();
    /**
     * the property name of the java bean.
     */
    String property() default "";
    /**
     * use it when the column is the primary key and auto increment.
     */
    boolean autoGen() default true;

    boolean isId() default false;
}

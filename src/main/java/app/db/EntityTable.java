package app.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Kept at runtime so table name and creation SQL can be read from the class by reflection.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface EntityTable {
    /**
     * table name.
     */
    String name();

    /**
     * the sql to run when the table is just created.
     */
    String onCreated() default "";
}

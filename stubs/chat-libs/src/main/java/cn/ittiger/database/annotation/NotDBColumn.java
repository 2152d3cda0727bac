// Stand-in for cn.ittiger.database.annotation.NotDBColumn (an ORM annotation, not served): marks a field kept out of the table.
package cn.ittiger.database.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface NotDBColumn {
}

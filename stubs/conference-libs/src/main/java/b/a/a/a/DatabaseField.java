// Stand-in for the ORM library's annotation b.a.a.a.DatabaseField (not served by any registry): marks a field stored in a column; read by orm.database.core.OrmDatabase.
package b.a.a.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DatabaseField {
    String columnName();
}

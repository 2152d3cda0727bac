// Stand-in for the ORM library's annotation b.a.a.a.DatabaseId (not served by any registry): marks the primary-key field and its column; read by orm.database.core.OrmDatabase.
package b.a.a.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DatabaseId {
    String columnName();
}

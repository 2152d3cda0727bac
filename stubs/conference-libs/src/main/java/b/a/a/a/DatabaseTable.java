// Stand-in for the ORM library's annotation b.a.a.a.DatabaseTable (not served by any registry): marks the table a class is stored in; read by orm.database.core.OrmDatabase.
package b.a.a.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DatabaseTable {
    String name();
}

/* Stand-in for androidx.annotation.NonNull (an outside library not fetched here). */
package androidx.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a value that is never null. */
@Retention(RetentionPolicy.CLASS)
public @interface NonNull {
}

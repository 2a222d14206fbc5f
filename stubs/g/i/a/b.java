// Stand-in for TypeBuilder (com.github.ikidou:TypeBuilder, jcenter only, not served here), under the
// obfuscated name the app uses; it hands on to Gson's TypeToken.
package g.i.a;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class b {
    private final Class<?> raw;
    private final List<Type> params = new ArrayList<>();

    private b(Class<?> raw) {
        this.raw = raw;
    }

    /** newInstance(Class) */
    public static b c(Class<?> raw) {
        return new b(raw);
    }

    /** addTypeParam(Class) */
    public b a(Class<?> param) {
        params.add(param);
        return this;
    }

    /** build(): the raw class when no type parameter was added. */
    public Type b() {
        return params.isEmpty() ? raw : TypeToken.getParameterized(raw, params.toArray(new Type[0])).getType();
    }
}

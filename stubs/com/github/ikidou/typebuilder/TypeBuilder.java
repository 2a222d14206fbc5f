// Stand-in for TypeBuilder (com.github.ikidou:TypeBuilder, jcenter only, not served here); it hands
// on to Gson's TypeToken.
package com.github.ikidou.typebuilder;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TypeBuilder {
    private final Class<?> raw;
    private final List<Type> params = new ArrayList<>();

    private TypeBuilder(Class<?> raw) {
        this.raw = raw;
    }

    public static TypeBuilder newInstance(Class<?> raw) {
        return new TypeBuilder(raw);
    }

    public TypeBuilder addTypeParam(Class<?> param) {
        params.add(param);
        return this;
    }

    /** The raw class when no type parameter was added. */
    public Type build() {
        return params.isEmpty() ? raw : TypeToken.getParameterized(raw, params.toArray(new Type[0])).getType();
    }
}

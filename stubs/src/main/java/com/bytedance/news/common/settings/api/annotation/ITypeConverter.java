// Stand-in for the settings framework's ITypeConverter: converts a stored string to a model and back.
package com.bytedance.news.common.settings.api.annotation;

public interface ITypeConverter<T> {
    T to(String value);

    String from(T value);
}

package im.common.applications;

import im.common.ValueResult;

import java.lang.annotation.Annotation;

import javax.annotation.Nullable;

// reads one option annotation and turns the option's text into the field's value
public interface OptionHandler{
    void setupFrom(Annotation annotation);
    String flag();
    String description();
    /**
     * text is null when the option was not given.
     */
    ValueResult<Object> process(@Nullable String text,Class<?> fieldType);
}

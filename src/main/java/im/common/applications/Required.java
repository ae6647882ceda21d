/*
 * Field annotation for an option that must be given, with its flag and help text. Its Handler
 * reports missing text as a failure and otherwise uses convert. The handler of Optional shares
 * convert, so the text-to-value rules live in one place.
 */
package im.common.applications;

import im.common.Result;
import im.common.ValueResult;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.annotation.Nullable;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Required{
    String flag();
    String description();

    class Handler implements OptionHandler{
        private String _description="";
        private String _flag="";

        /**
         * Supports only String, int and Integer fields; any other type fails with its class name.
         */
        static ValueResult<Object> convert(String flag,String text,Class<?> fieldType){
            if (fieldType==String.class){
                return Result.<Object>success(text);
            }
            if (fieldType==int.class || fieldType==Integer.class){
                try {
                    // Trims first, so " 42 " gives 42. Text outside the int range, such as
                    // 3000000000, fails the same way non-numbers do.
                    return Result.<Object>success(Integer.valueOf(text.trim()));
                } catch (NumberFormatException e) {
                    // The message names the flag with a leading dash, for example: -port must be a
                    // whole number, not 'abc'.
                    return Result.failure("-"+flag+" must be a whole number, not '"+text+"'");
                }
            }
            return Result.failure("-"+flag+" has a type that options cannot hold: "+fieldType.getName());
        }

        @Override public void setupFrom(Annotation annotation){
            final Required required=(Required)annotation;
            _flag=required.flag();
            _description=required.description();
        }

        @Override public String flag(){
            return _flag;
        }

        @Override public String description(){
            return _description+" (required)";
        }

        @Override public ValueResult<Object> process(@Nullable String text,Class<?> fieldType){
            // null means no text was given; an empty string counts as given text and goes on to
            // convert.
            if (text==null){
                return Result.failure("-"+_flag+" is required");
            }
            return convert(_flag,text,fieldType);
        }
    }
}

/*
 * Field annotation for an option that may be left out, naming its flag, default text and help
 * text. Its Handler copies these in setupFrom, which must run before flag, description or process.
 * It converts text through Required.Handler.convert, so both kinds of option parse values the same
 * way.
 */
package im.common.applications;

import im.common.ValueResult;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.annotation.Nullable;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Optional{
    String flag();
    String defaultValue();
    String description();

    class Handler implements OptionHandler{
        private String _defaultValue="";
        private String _description="";
        private String _flag="";

        @Override public void setupFrom(Annotation annotation){
            final Optional optional=(Optional)annotation;
            _flag=optional.flag();
            _defaultValue=optional.defaultValue();
            _description=optional.description();
        }

        @Override public String flag(){
            return _flag;
        }

        @Override public String description(){
            return _description+" (default '"+_defaultValue+"')";
        }

        @Override public ValueResult<Object> process(@Nullable String text,Class<?> fieldType){
            // Missing text takes the default, which is then converted like given text, so a
            // default of "x" on an int field fails.
            return Required.Handler.convert(_flag,text==null ? _defaultValue : text,fieldType);
        }
    }
}

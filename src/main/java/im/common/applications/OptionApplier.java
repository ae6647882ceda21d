/*
 * Fills a target object's public fields from a command line, driven by annotations on those
 * fields, and reports usage and errors when something goes wrong. apply walks every public field.
 * findOption turns a field's annotations into one OptionHandler and any number of Validation
 * instances. OptionField.applyTo then converts the flag's text, validates it and writes the field.
 * A shared UsageBuilder collects usage lines and per-flag errors, and apply returns null on
 * success or a Usage to display.
 */
package im.common.applications;

import im.common.Ensure;
import im.common.ProgramError;
import im.common.Result;
import im.common.ValueResult;
import im.common.reflection.ClassEx;
import im.common.testing.TestBase;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.annotation.Nullable;

import org.junit.Test;

// convenience wrapper to call all those functions in one nice easy number
public class OptionApplier{
    static public class Tests extends TestBase{
        private class HasOptions{
            @Required(
                flag="name",
                description="the name"
            )
            @Nullable
            public String name;
        }

        @Test public void testRequiredOption(){
            final HasOptions ho=new HasOptions();
            OptionApplier.apply("-name green",ho);
            assertEquals("green",ho.name);
        }
    }

    static private class OptionField{
        private final Field _field;
        private final OptionHandler _optionHandler;
        private final List<Validation> _validations;

        public OptionField(
            final Field field,
            final OptionHandler optionHandler,
            final List<Validation> validations)
        {
            _field=field;
            _optionHandler = optionHandler;
            _validations=validations;
        }

        /**
         * Each option records its usage line first, so the usage text lists every option,
         * including those that parsed fine.
         */
        public void applyTo(final UsageBuilder builder){
            final String flag=_optionHandler.flag();
            final String description=_optionHandler.description();
            builder.record(flag, description);
            // The text is null when the flag is absent, and the handler's process decides what
            // that means.
            final String value=builder.getText(flag);
            final ValueResult<Object> result=_optionHandler.process(
                value,
                Ensure.notNull(_field.getType())
            );
            if (result.failed()){
                builder.recordError(flag,result);
                return;
            }
            final Object typedValue=result.value();
            // Validations run in annotation order, and the first failure stops the rest, so each
            // flag carries at most one error.
            for(final Validation validation:_validations){
                final Result vr=validation.check(typedValue);
                if (vr.failed()){
                    builder.recordError(flag,vr);
                    return;
                }
            }
            // The field is written only after conversion and every validation succeed, so a
            // failing option leaves the field untouched.
            builder.setValue(_field,typedValue);
        }
    }

    static public class Usage{
        private final SortedMap<String,String> _errors;
        private final SortedMap<String,String> _usage;
        public Usage(SortedMap<String,String> usage,SortedMap<String,String> errors){
            _usage=usage;
            _errors=errors;
        }
        public void showOn(Console cons){
            cons.out.println("Usage:");
            for(final Map.Entry<String,String> usage:_usage.entrySet()){
                cons.out.println(usage.getKey()+ "\t" + usage.getValue());
            }
            // println of "\n" ends in two line breaks, leaving blank lines between the usage block
            // and the errors.
            cons.out.println("\n");
            for(final Map.Entry<String,String> error:_errors.entrySet()){
                cons.out.println(error.getKey() + "\t" + error.getValue());
            }
        }
    }

    /**
     * Holds the state shared by all applyTo calls within one apply: the parsed command line, the
     * target object and two maps keyed by flag. Both maps are TreeMaps, so usage and errors print
     * in alphabetical flag order.
     */
    static private class UsageBuilder{
        private final CommandLine _arguments;
        private final SortedMap<String,String> _errors=new TreeMap<String,String>();
        private final Object _target;
        private final SortedMap<String,String> _usage=new TreeMap<String,String>();
        
        public UsageBuilder(CommandLine arguments,Object target){
            _arguments=arguments;
            _target=target;
        }
        /**
         * Success is signalled by null, not by an empty Usage.
         */
        @Nullable
        public Usage finish(){
            if (_errors.size()==0){
                return null;
            }
            return new Usage(_usage,_errors);
        }
        
        @Nullable
        public String getText(final String flag){
            return _arguments.valueOf(flag);
        }

        public void record(final String flag,final String description){
            _usage.put(flag,description);
        }

        public void recordError(final String flag,final Result check){
            _errors.put(flag,check.toString());
        }
        
        /**
         * Reflection failures, such as a type mismatch or an inaccessible field, are rethrown as a
         * ProgramError.
         */
        public void setValue(final Field field,@Nullable final Object value){
            try {
                field.set(_target, value);
            } catch (Exception e) {
                throw ProgramError.insteadOf(e);
            }
        }
    }
    
    static public @Nullable Usage apply(final CommandLine arguments,final Object target){
        final Class<?> klass=target.getClass();
        final UsageBuilder builder=new UsageBuilder(arguments,target);
        // getFields returns only public fields, inherited ones included, so a non-public field
        // never becomes an option.
        for(final Field field:klass.getFields()){
            final OptionField optionField=findOption(Ensure.notNull(field));
            if (optionField!=null){
                optionField.applyTo(builder);
            }
        }
        // -help is checked after all fields and recorded as an error, which forces a Usage to be
        // returned even when every option parsed.
        if (arguments.hasFlag("help")){
            builder.recordError("help",Result.failure("help requested"));
        }
        return builder.finish();
    }
    
    static public @Nullable Usage apply(final String commandLine,final Object target){
        return OptionApplier.apply(CommandLine.from(commandLine),target);
    }

    static public @Nullable Usage apply(final String[] commandLine,final Object target){
        return OptionApplier.apply(CommandLine.from(commandLine),target);
    }
    
    /**
     * For each annotation, ClassEx.childThatImplements looks up one class implementing
     * OptionHandler and one implementing Validation. Any class found is instantiated, and only the
     * handler is set up from the annotation.
     */
    static @Nullable
    private OptionField findOption(final Field field){
        final List<OptionHandler> handlers=new ArrayList<OptionHandler>();
        final List<Validation> validations=new ArrayList<Validation>();
        for(final Annotation annotation:field.getAnnotations()){
            final ClassEx klass=ClassEx.forAnnotation(Ensure.notNull(annotation));
            final ClassEx oc=klass.childThatImplements(OptionHandler.class);
            if (oc!=null){
                final OptionHandler handler=(OptionHandler)oc.create();
                handler.setupFrom(Ensure.notNull(annotation));
                handlers.add(handler);
            }
            final ClassEx vc=klass.childThatImplements(Validation.class);
            if (vc!=null){
                final Validation validation=(Validation)vc.create();
                validations.add(validation);
            }
        }
        // A field with no handler is not an option and is skipped. A validation without a handler,
        // however, throws.
        if (handlers.size()==0){
            if (validations.size()!=0){
                throw ProgramError.withMessage(
                    "Found a validation on field %s on %s with no option specification",
                    field.getName(),
                    field.getDeclaringClass().getName()
                );
            }
            return null;
        }
        // Two option annotations on one field also throw.
        if (handlers.size()>1){
            throw ProgramError.withMessage(
                "found more than one option spec on field %s on %s",
                field.getName(),
                field.getDeclaringClass().getName()
            );
        }
        return new OptionField(
            field,
            Ensure.notNull(handlers.get(0)),
            validations
        );
    }

    private OptionApplier(){
    }
}

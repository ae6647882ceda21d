/*
 * Adds two boxed numbers of the same concrete type and returns a box of that type, using Java's
 * primitive arithmetic or BigDecimal.add.
 */
package im.common.math;

import im.common.Ensure;
import im.common.ProgramError;
import im.common.testing.TestBase;

import java.math.BigDecimal;

import org.junit.Test;

/**
 * Methods defined on java.lang.Number.
 *
 */
public class NumberEx
{
  public static Number add(final Number a, final Number b)
  {
    final Class<?> aClass = a.getClass();
    final Class<?> bClass = b.getClass();
    
    // The classes must match exactly: Integer plus Long is rejected rather than widened, and
    // matching subclasses of BigDecimal fall through to the unsupported-type error.
    if ( aClass != bClass )
      throw ProgramError.withMessage("a and b are of incompatible types");
    
    // Integer and Long sums wrap on overflow, e.g. Integer.MAX_VALUE + 1 gives Integer.MIN_VALUE.
    if ( aClass == Integer.class )
      return a.intValue() + b.intValue();
    
    if ( aClass == Long.class )
      return a.longValue() + b.longValue();
    
    // The int sum is narrowed back, so short 30000 + 30000 = 60000 becomes -5536, and byte 100 +
    // 100 = 200 becomes -56.
    if ( aClass == Short.class )
      return (short)(a.shortValue() + b.shortValue());
    
    if ( aClass == Byte.class )
      return (byte)(a.byteValue() + b.byteValue());
    
    if ( aClass == Double.class )
      return a.doubleValue() + b.doubleValue();
    
    if ( aClass == Float.class )
      return a.floatValue() + b.floatValue();
    
    if ( aClass == BigDecimal.class )
      return Ensure.notNull( ((BigDecimal)a).add((BigDecimal)b ));
    
    throw ProgramError.withMessage("Unsupported Number type " + aClass);
  }

  /**
   * Don't instantiate
   */
  private NumberEx() { /* nothing */ }
  
  /**
   * Tests
   */
  public static class Tests extends TestBase
  {
    @Test
    public void testAdd()
    {
      assertEquals(5, NumberEx.add(2,  3));
      assertEquals(5L, NumberEx.add(2L,  3L));
      assertEquals(3.14, NumberEx.add(3.0,.14));
      
      expectProgramError("Check incompatible types",
        new Code()
        {
          @Override public void run() throws Throwable
          {
            NumberEx.add(2,  3.5);
          }
        });
    }
  }

}

/*
 * Checks ObjectPool with room for two. release returns true while there is room, throws
 * IllegalStateException for an instance already pooled, and returns false once full. acquire hands
 * back the most recently released first and null when empty.
 */
package pool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ObjectPoolTest {

    @Test
    public void acquireReturnsLastReleasedAndReleaseRefusesDuplicatesAndOverflow() {
        ObjectPool pool = new ObjectPool(2);
        Object first = new Object();
        Object second = new Object();

        assertTrue(pool.release(first));
        assertTrue(pool.release(second));
        try {
            // The pool is already full here, yet this throws instead of returning false.
            pool.release(second);
            fail("a second release of one instance must throw");
        } catch (IllegalStateException expected) {
            // "Already in the pool!"
        }
        assertFalse(pool.release(new Object()));

        assertSame(second, pool.acquire());
        assertSame(first, pool.acquire());
        assertNull(pool.acquire());
    }
}

package kotlin.time.jdk8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;

public class GetCachedTest {
    @Test
    public void returnsWhatTheClassValueComputesOnceForEachClass() {
        AtomicInteger computed = new AtomicInteger();
        ClassValue<String> names = new ClassValue<String>() {
            @Override
            protected String computeValue(Class<?> type) {
                computed.incrementAndGet();
                return type.getSimpleName();
            }
        };
        Object first = InstantConversionsJDK8KtExternalSyntheticApiModelOutline2.getCached(names, String.class);
        assertEquals("String", first);
        assertSame(first, InstantConversionsJDK8KtExternalSyntheticApiModelOutline2.getCached(names, String.class));
        assertEquals("Integer", InstantConversionsJDK8KtExternalSyntheticApiModelOutline2.getCached(names, Integer.class));
        assertEquals(2, computed.get());
    }
}

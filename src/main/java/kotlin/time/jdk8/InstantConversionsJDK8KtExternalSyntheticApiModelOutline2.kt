package kotlin.time.jdk8

import kotlinx.coroutines.internal.`ClassValueCtorCache$cache$1`

// Outlined call to ClassValue.get on the constructor cache
object InstantConversionsJDK8KtExternalSyntheticApiModelOutline2 {
  @JvmStatic
  fun getCached(o: `ClassValueCtorCache$cache$1`, c: Class<*>): Any? {
    // ClassValue computes each class's entry on first lookup, then reuses it.
    return o.get(c)
  }
}

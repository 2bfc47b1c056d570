package kotlin.time.jdk8

// Outlined call to ClassValue.get on the constructor cache
object InstantConversionsJDK8KtExternalSyntheticApiModelOutline2 {
  @JvmStatic
  fun getCached(o: ClassValue<*>, c: Class<*>): Any? {
    // ClassValue computes each class's entry on first lookup, then reuses it.
    return o.get(c)
  }
}

public final class DebugFlags {
  
  // marks debug builds; off in the game
  public static boolean enabled = false;
}

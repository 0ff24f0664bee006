package piter.terme.medical;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}

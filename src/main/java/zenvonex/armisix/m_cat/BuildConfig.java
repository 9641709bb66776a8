package zenvonex.armisix.m_cat;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}

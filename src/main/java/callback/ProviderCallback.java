package callback;

public interface ProviderCallback {
  void onEnabled();

  void onDisabled();
}

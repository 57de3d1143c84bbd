package callback;

public interface LocationCallback extends ProviderCallback {
  void onLocation(Object e);

  void onNoLocation();
}

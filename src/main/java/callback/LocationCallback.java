package callback;

public interface LocationCallback {
  void onLocation(Object e);

  void onNoLocation();
}

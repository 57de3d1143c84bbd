package callback;

public interface LocationStartCallback {
  void start();

  void onFailure();
}

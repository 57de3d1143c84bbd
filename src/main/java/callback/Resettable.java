package callback;

public interface Resettable {
  void reset();
}

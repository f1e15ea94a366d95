package level;

/** The activity the level's sensor works for. */
public interface OrientationListener {
}

package base;

import android.app.Application;

/**
 * The application base class that TVListingsApplication extends.
 */
public class BaseApplication extends Application {
}

package com.zaltatro.framework.base;

import android.app.Service;

/**
 * Common base of the SDK's services.
 */
public abstract class BaseService extends Service {
}

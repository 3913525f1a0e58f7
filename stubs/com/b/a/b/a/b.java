package com.b.a.b.a;

import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * Stands in for Universal-Image-Loader's FailReason (1.9.5) under its shortened name: a copy of
 * the served library's reason, handed to the app's loading listeners.
 */
public class b extends FailReason {

    public b(FailReason reason) {
        super(reason.getType(), reason.getCause());
    }
}

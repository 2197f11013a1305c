package com.melnedor.client;

public final class Manifest {
    public static final class permission {
        /**
         * Custom permission name kept as a constant so code can reference it.
         */
        public static final String C2D_MESSAGE = "com.whatsred.whatsredpro.permission.C2D_MESSAGE";
    }
}

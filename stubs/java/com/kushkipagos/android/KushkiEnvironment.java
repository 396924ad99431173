// Stand-in for the Kushki SDK's KushkiEnvironment. The stand-in reaches no Kushki server in any environment.
package com.kushkipagos.android;

public enum KushkiEnvironment {
    PRODUCTION
}

package com.ixtenix.funnetworks.consent;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * An ad network that asks for consent, as the grid lists it under "cFANs".
 */
public class ConsentProvider {

    @JsonProperty("id")
    private String id;

    @JsonProperty("name")
    private String displayName;

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }
}

package com.telnevio.weldefen.main.data.statistic.entity.params;

import java.io.Serializable;

/**
 * Base of the parameter blocks carried by a statistic event.
 */
public class BaseParams implements Serializable {

    private static final long serialVersionUID = 1290415876254335091L;
}

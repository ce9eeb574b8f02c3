package com.pelnetra.commons.beans.satori.item;

import java.io.Serializable;

public class BPushUpItem implements Serializable {

    private static final long serialVersionUID = 1L;
}

/*
 * Carries only the list meta of a themes response.
 */
package com.gartatia.videomanager.presentation.mine.pojo;

import com.gartatia.videomanager.presentation.common.pojo.ApiListMetaPOJO;

public class MineThemesPOJO {
    public ApiListMetaPOJO meta;
}

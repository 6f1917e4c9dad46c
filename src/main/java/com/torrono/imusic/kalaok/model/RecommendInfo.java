/*
 * Empty serializable base type; PopularizeInfo extends it, so subclass instances can be handled
 * wherever a RecommendInfo is expected.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

/***
 * 推荐位信息
 */
public class RecommendInfo  implements Serializable{

    private static final long serialVersionUID = 1L;
    
    
}

package com.elvavik.android.emoticons;

/**
* 聊天表情实体
*/
 public class ChatEmoji {
     // 表情字符
     private String character;
     //资源id
     private int id;
     // 表情图标对应图片的名称
     private String faceName;
     /**
      * @return the character
      */
     public String getmCharacter() {
         // Null for blank padding cells and the delete cell, which only have an id or nothing set.
         return character;
     }
    
     /**
      * @return the faceName
      */
     public String getmFaceName() {
         return faceName;
     }
    
     /**
      * @return the id
      */
     public int getId() {
         // 0 for blank padding cells; the delete cell holds its drawable id here.
         return id;
     }
    
     /**
      * @param mCharacter
      *            the character to set
      */
     public void setmCharacter(String mCharacter) {
         this.character = mCharacter;
     }
    
     /**
      * @param mFaceName
      *            the faceName to set
      */
     public void setmFaceName(String mFaceName) {
         this.faceName = mFaceName;
     }
    
     /**
      * @param id
      *            the id to set
      */
     public void setId(int id) {
         this.id = id;
     }
 }

package com.draroren.pm.photopicker.model;

import java.util.List;

public class Folder {
    private String name;
    private String dirPath;
    private List<Photo> photoList;

    public void setName(String name) {
        this.name = name;
    }

    public void setDirPath(String dirPath) {
        this.dirPath = dirPath;
    }

    public List<Photo> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(List<Photo> photoList) {
        this.photoList = photoList;
    }
}

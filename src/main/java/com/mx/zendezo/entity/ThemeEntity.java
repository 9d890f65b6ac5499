/*
 * Adds theme details to the download state inherited from BaseEntity, mostly as plain strings.
 * Instances are serializable because BaseEntity is. Five fields are public, so code can read or
 * assign them directly as well as through accessors. The remaining fields are private and can only
 * be reached through the methods that exist for them.
 */
package com.mx.zendezo.entity;

public class ThemeEntity extends BaseEntity {

    /**
     * These public fields can be changed without a setter, so a getter returns whatever was last
     * assigned by either route.
     */
    public String name = null;
    /**
     * No setter exists for url, so it stays null unless code assigns the public field directly.
     */
    public String url = null;
    public String iconUrl = null;
    public String previewUrl = null;
    public String author = null;
    private String version;
    private String description;
    /**
     * Size is kept as text, so it must be parsed before any arithmetic and does not update
     * BaseEntity's totalSize.
     */
    private String size;
    private String category;
    private String language;
    private String packageName;
    private String icon;
    private String md5;
    private String sourceUrl;
    private String checksum;
    /**
     * Release date is an unparsed string, so any format checking or comparison falls to the
     * caller.
     */
    private String releaseDate;
    private String license;
    private String website;
    private String thumbnailUrl;
    private String homepage;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the theme's own url field. It is separate from BaseEntity's downloadUrl, and neither
     * one updates the other.
     */
    public String getUrl() {
        return url;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthor() {
        return author;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getSize() {
        return size;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getHomepage() {
        return homepage;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getIcon() {
        return icon;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getLicense() {
        return license;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setHomepage(String homepage) {
        this.homepage = homepage;
    }

    public String getWebsite() {
        return website;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public void setWebsite(String website) {
        this.website = website;
    }
}

// Stand-in for Google Mobile Ads (not served by the registry, and an ad service is not rebuilt):
// the ad request settings, kept as they are set.
package com.google.android.gms.ads;

public class RequestConfiguration {
    public static final String MAX_AD_CONTENT_RATING_G = "G";
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;

    /**
     * This stub keeps the settings but offers no way to read them, unlike the real class, which
     * has getMaxAdContentRating and getTagForChildDirectedTreatment.
     */
    private final String max_ad_content_rating;
    private final int tag_for_child_directed_treatment;

    private RequestConfiguration(String rating, int child_directed) {
        max_ad_content_rating = rating;
        tag_for_child_directed_treatment = child_directed;
    }

    public Builder toBuilder() {
        return new Builder().setMaxAdContentRating(max_ad_content_rating)
                .setTagForChildDirectedTreatment(tag_for_child_directed_treatment);
    }

    public static class Builder {
        private String rating = "";
        private int child_directed = -1;

        public Builder setMaxAdContentRating(String rating) {
            this.rating = rating;
            return this;
        }

        public Builder setTagForChildDirectedTreatment(int child_directed) {
            this.child_directed = child_directed;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(rating, child_directed);
        }
    }

    static RequestConfiguration empty() {
        return new Builder().build();
    }
}

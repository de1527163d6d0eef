// Stand-in for the Pangle/CSJ "why this ad" prompt (com.bytedance.sdk.openadsdk.PersonalizationPrompt).
package com.bytedance.sdk.openadsdk;

public class PersonalizationPrompt {
}

// Stand-in for the host class io.github.manasmods.tensura.entity.multipart.LivingMultipartBody: only the members this project calls.
package io.github.manasmods.tensura.entity.multipart;

public class LivingMultipartBody {
}

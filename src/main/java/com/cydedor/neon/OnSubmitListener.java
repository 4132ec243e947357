package com.cydedor.neon;

/**
 * Interface with package visibility; implementations must live in com.cydedor.neon.
 */
interface OnSubmitListener
{
    /**
     * Recibe el nombre y el comentario introducidos por el usuario.
     */
    void submit(String name, String comment);
}

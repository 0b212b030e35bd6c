package com.tormetra.jcf.struts;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.tiles.ActionController;
import org.apache.struts.tiles.ComponentContext;

public class KAHController
    extends ActionController {

    /**
     * Wraps the given Struts Action so that a Tiles component runs it as its controller.
     */
    public KAHController(Action a) {
        super(a);
    }

    /**
     * Delegates to the ActionController's perform.
     *
     * @param context ComponentContext
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @param servletContext ServletContext
     * @throws ServletException
     * @throws IOException
     */
    @Override
    public void perform(ComponentContext context,
                        HttpServletRequest request, HttpServletResponse response,
                        ServletContext servletContext) throws ServletException, IOException {
        // Adds no behaviour of its own; overriding perform only gives a place to add work before
        // or after the wrapped action runs.
        super.perform(context, request, response, servletContext);
    }

}

<% response.sendRedirect("servlet/AdapterHTTP?PAGE=InitPage"); %>
